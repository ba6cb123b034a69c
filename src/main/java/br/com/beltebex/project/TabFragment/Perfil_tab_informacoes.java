/*
 * Shows a user's profile details in a tab. newInstance stores the Usuario in the arguments and
 * onCreate reads it back. onCreateView writes each non-empty field into its TextView and then
 * hides five of the rows.
 */
package br.com.beltebex.project.TabFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.R;

public class Perfil_tab_informacoes extends Fragment {

    private Usuario mUsuario;
    private TextView tb_nome;
    private TextView tb_cargo;
    private TextView tb_empresa;
    private TextView tb_cidade;
    private TextView tb_telefone;
    private TextView tb_email;
    private TextView tb_site;
    private TextView tb_descricao;
    private TextView tb_classification;
    private View vw;

    /**
     * The Usuario travels in the arguments bundle, which the system keeps when it recreates the
     * fragment. It must therefore be Serializable, and the fragment must be made through this
     * method.
     */
    public static Perfil_tab_informacoes newInstance(Usuario usuario) {
        Perfil_tab_informacoes fragment = new Perfil_tab_informacoes();

        Bundle args = new Bundle();
        args.putSerializable("Usuario", usuario);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as with a fragment made by the plain constructor, getArguments
        // returns null and this line throws.
        mUsuario = (Usuario) getArguments().getSerializable("Usuario");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vw = inflater.inflate(R.layout.tab_fragment_informacoes, container, false);

        tb_nome = vw.findViewById(R.id.tv_nome);
        tb_cargo = vw.findViewById(R.id.tv_cargo);
        tb_empresa = vw.findViewById(R.id.tv_empresa);
        tb_cidade = vw.findViewById(R.id.tv_cidade);
        tb_telefone = vw.findViewById(R.id.tv_telefone);
        tb_email = vw.findViewById(R.id.tv_email);
        tb_site = vw.findViewById(R.id.tv_site);
        tb_descricao = vw.findViewById(R.id.tv_descricao);
        tb_classification = vw.findViewById(R.id.tv_classification);

        setTexto(tb_nome, mUsuario.Nome);
        setTexto(tb_cargo, mUsuario.Cargo);
        setTexto(tb_empresa, mUsuario.Empresa);
        setTexto(tb_cidade, getCidadeUF(mUsuario.Cidade, mUsuario.UF));
        setTexto(tb_telefone, mUsuario.Telefone);
        setTexto(tb_email, mUsuario.Email);

        setTexto(tb_site, mUsuario.Site);
        setTexto(tb_descricao, mUsuario.Descricao);
        setTexto(tb_classification, mUsuario.user_classification_name);
        configure();
        return vw;
    }

    /**
     * Hides the company, role, site, description and classification rows after onCreateView has
     * filled them; every other row keeps the visibility set in the layout.
     */
    private void configure() {
        vw.findViewById(R.id.ll_empresa).setVisibility(View.GONE);
        vw.findViewById(R.id.ll_cargo).setVisibility(View.GONE);
        vw.findViewById(R.id.ll_site).setVisibility(View.GONE);
        vw.findViewById(R.id.ll_descricao).setVisibility(View.GONE);
        vw.findViewById(R.id.ll_classification).setVisibility(View.GONE);
    }

    /**
     * Joins city and state, dropping the separator when either is missing. "Campinas" and "SP"
     * give "Campinas - SP", and an empty city gives just "SP". With both missing, uf is returned
     * as it is, and setTexto then skips it.
     */
    private String getCidadeUF(String cidade, String uf) {
        if (cidade == null || cidade.isEmpty())
            return uf;
        if (uf == null || uf.isEmpty())
            return cidade;
        return cidade + " - " + uf;
    }

    /**
     * A null or empty value leaves whatever text and color the layout defines; only a real value
     * is written and turned gray. The color lookup needs an attached activity.
     */
    private void setTexto(TextView textView, String texto) {
        if (texto == null || texto.isEmpty()) return;
        textView.setText(texto);
        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray6666));
    }
}
